/*
 * Read-only entry of the states list. It holds the country's code2 and local_lang and a list of
 * States, each with both names. getStates returns the stored list itself, so a caller that changes
 * the list changes this object, and the list is null if never set.
 */
package com.garvivex.models;

import java.util.ArrayList;

/**
 * One country's states, as the bundled world states file lists them. code2 is the two-letter
 * country code; local_lang is the language in which the states' local names are written.
 */
public class CountryStates {
    private String code2;
    private String local_lang;
    private ArrayList<States> states;

    public String getCode2() {
        return code2;
    }

    public String getLocal_lang() {
        return local_lang;
    }

    public ArrayList<States> getStates() {
        return states;
    }

    /**
     * A state's name, and its name in the country's own language.
     */
    public static class States {
        private String localName;
        private String name;

        public String getLocalName() {
            return localName;
        }

        public String getName() {
            return name;
        }
    }
}
