package com.example.threelibrary.model;

/**
 * Payload type for write endpoints whose "data" carries nothing the client reads; only the
 * envelope's typeCode and msg matter.
 */
public class CommonResult {
}
