/*
 * Process-wide static fields that hold the signed-in user's level, id, name and place codes and
 * names, each starting as an empty string.
 */
package com.example.banksakhiapp;

public class user_info
{
    public static String ulevel     = "";
    public static String user_nm    = "";
    public static String user_id    = "";
    public static String dist_code  = "";
    public static String block_code = "";
    public static String panch_code = "";
    public static String dist_nm    = "";
    public static String block_nm   = "";
    public static String panch_nm   = "";
}
