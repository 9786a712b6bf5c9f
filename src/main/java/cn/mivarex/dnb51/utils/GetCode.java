/*
 * Produces a random six-digit string from 100000 to 999999 using SecureRandom.
 */
package cn.mivarex.dnb51.utils;

import java.security.SecureRandom;

public class GetCode {
    private static final SecureRandom RANDOM = new SecureRandom();

    public String code(){
        return ""+(RANDOM.nextInt(900000)+100000);
    }
}
