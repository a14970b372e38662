/*
 * A HashMap from placement id to an integer, used for chances and positions.
 */
package com.dravorio.liner.ads;

import java.util.HashMap;

@SuppressWarnings("serial")
public class IdIntMap extends HashMap<String, Integer> {
    private static final long serialVersionUID = -3146777671352007913L;
}
