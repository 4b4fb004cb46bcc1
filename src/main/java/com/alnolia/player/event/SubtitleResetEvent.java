/*
 * Event type with no fields; its type alone is the message.
 */
package com.alnolia.player.event;

public class SubtitleResetEvent {
}
