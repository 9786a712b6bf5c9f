/*
 * Holds a response code and entries with a face string; withdrawal reads code.
 */
package cn.mivarex.dnb51.model;

import java.util.List;

public class Result {

    public int code;
    public List<ResultData> data;

    public class ResultData{
        public String face;
    }
}
