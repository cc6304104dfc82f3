/*
 * Concrete service that takes all its behavior from BasePreLoadX5Service.
 */
package com.obrania.tingshudaren.service;

import com.example.threelibrary.service.BasePreLoadX5Service;

public class PreLoadX5Service extends BasePreLoadX5Service {
}
