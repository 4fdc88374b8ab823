/*
 * Adds nothing to ChatAudio; only the type differs.
 */
package com.gc.app.jsk.entity;

public class ChatVideo extends ChatAudio {

}
