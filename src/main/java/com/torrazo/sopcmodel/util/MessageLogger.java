/*
 * A message logger that keeps every message it receives, in order, for the caller to read back.
 */
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * A message logger that collects the messages it receives.
 */
public final class MessageLogger implements IMessageLogger {
   private final List<IMessage> messages = new ArrayList<IMessage>();

   private MessageLogger() {
   }

   /**
    * Create an empty message logger
    * @return the new logger
    */
   public static MessageLogger create() {
      return new MessageLogger();
   }

   @Override
   public void receiveMessage(IMessage message) {
      this.messages.add(message);
   }

   /**
    * Get the messages received so far
    * @return a copy of the messages, in the order they were received
    */
   public List<IMessage> getMessages() {
      return new ArrayList<IMessage>(this.messages);
   }
}
