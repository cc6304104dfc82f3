/*
 * Concrete music service that takes all its behavior from BaseMusicService.
 */
package com.obrania.tingshudaren.service;

import com.example.threelibrary.service.BaseMusicService;

public class MusicService extends BaseMusicService {
}
