/*
 * Static state shared by the whole process: the JSON parsing fills these lists and the location
 * list reads them. The five lists must grow together, one entry per server, so that index i agrees
 * across all of them.
 */
package com.xyz.khalid;

import java.util.ArrayList;

/**
 * The loaded servers as parallel lists (entry i of each list describes the same server), and
 * whether ads are shown.
 */
public class DataManager {
    public static ArrayList<String> Server_IPS = new ArrayList<>();
    public static ArrayList<String> Server_NameS = new ArrayList<>();
    public static ArrayList<String> Server_Reward = new ArrayList<>();
    public static ArrayList<String> FlagIds = new ArrayList<>();
    public static ArrayList<String> Server_PAID = new ArrayList<>();
    public static boolean ADMOB_ENABLE = true;
}
