package com.syvovia.myweb.model;

import java.io.Serializable;

/**
 * One bank a withdrawal card may belong to.
 */
public class Bank implements Serializable {

    public String id;

    public String name;

}
