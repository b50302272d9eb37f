/*
 * The severity of a message. FilteringMessageLogger excludes messages by this level.
 */
package com.torrazo.entityinterfaces.message;

/**
 * The severity of a message.
 */
public enum EMessageLevel {
   Info,
   Warning,
   Error,
   Debug
}
