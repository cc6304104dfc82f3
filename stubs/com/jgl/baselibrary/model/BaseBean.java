// Stand-in for com.jgl.baselibrary (the app's private base module, not available): its BaseBean.
package com.jgl.baselibrary.model;

/**
 * Common base of the app's data beans and database rows.
 */
public class BaseBean {
}
