package com.example.threelibrary.model;

/**
 * Payload type of the article request in the comment panel; the panel reads only the envelope.
 */
public class ArticleBean {
}
