package com.calrevio.fintv.tools;

/**
 * List of page categories
 */
public class Page {
    /**
     * Enum ordinals follow declaration order: NEWS 0, VIDEO 1, SEARCH 2.
     */
    public static enum CATEGORY {
        NEWS, VIDEO, SEARCH
    }
}
