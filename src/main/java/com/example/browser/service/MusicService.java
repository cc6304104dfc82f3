/*
 * Concrete music service that adds nothing to BaseMusicService's behaviour.
 */
package com.example.browser.service;

import com.example.threelibrary.service.BaseMusicService;

public class MusicService extends BaseMusicService {}
