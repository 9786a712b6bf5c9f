/*
 * Subclasses the push SDK's service unchanged, as an app-owned class.
 */
package cn.mivarex.dnb51;

public class PushService extends com.igexin.sdk.PushService {
}
