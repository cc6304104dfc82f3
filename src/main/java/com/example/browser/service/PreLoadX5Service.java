/*
 * Concrete service that takes all its behaviour unchanged from BasePreLoadX5Service.
 */
package com.example.browser.service;

import com.example.threelibrary.service.BasePreLoadX5Service;

public class PreLoadX5Service extends BasePreLoadX5Service {
}
