/*
 * Receives the messages that the analyzers and generators produce.
 */
package com.torrazo.entityinterfaces.message;

/**
 * A receiver of messages.
 */
public interface IMessageLogger {

   /**
    * Receives one message
    * @param message the message
    */
   void receiveMessage(IMessage message);
}
