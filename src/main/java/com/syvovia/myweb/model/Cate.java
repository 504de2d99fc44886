package com.syvovia.myweb.model;

import java.io.Serializable;

/**
 * One category (tab) of a list page.
 */
public class Cate implements Serializable {

    public String id;

    public String name;

}
