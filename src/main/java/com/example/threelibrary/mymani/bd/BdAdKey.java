package com.example.threelibrary.mymani.bd;

/**
 * Ad ids of the Baidu (百青藤) network. This build configures none.
 */
public class BdAdKey {
}
