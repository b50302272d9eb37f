/*
 * Passes each message on to a downstream IMessageLogger unless the message's level is in a fixed
 * exclusion list. Excluded messages are held locally instead, so a caller can still read back what
 * was withheld.
 */
package com.torrazo.hdlcomponent;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A trivial message logger that excludes messages with specific severity.
 *
 */
public class FilteringMessageLogger implements IMessageLogger {

   private List<EMessageLevel> excludedLevels;
   private IMessageLogger logger;
   private ArrayList<IMessage> excludedMessages;

   /**
    * Create a filtering message logger
    * @param excludedLevel the message severity to be excluded
    * @param logger the downstream message logger
    */
   public FilteringMessageLogger(EMessageLevel excludedLevel, IMessageLogger logger) {
      this(new EMessageLevel[]{excludedLevel}, logger);
   }

   /**
    * Create a filtering message logger
    * @param excludedLevels the message severities to be excluded
    * @param logger the downstream message logger
    */
   public FilteringMessageLogger(EMessageLevel[] excludedLevels, IMessageLogger logger) {
      // Wraps the caller's array in a fixed-size list. Level matching below is done with contains,
      // so it compares levels by equals.
      this.excludedLevels = Arrays.asList(excludedLevels);
      this.logger = logger;
      this.excludedMessages = new ArrayList<IMessage>();
   }

   @Override
   public void receiveMessage(IMessage message) {
      if (!this.excludedLevels.contains(message.getLevel())) {
         this.logger.receiveMessage(message);
      } else {
         // Excluded messages build up for the life of this logger, because nothing here clears the
         // list.
         this.excludedMessages.add(message);
      }
   }

   /**
    * Get all excluded messages
    * @return a copy of this filtering logger's local excluded messages list
    */
   public List<IMessage> getExcludedMessages(){
      // Returning a new list means callers cannot change this logger's own record.
      return new ArrayList<IMessage>(this.excludedMessages);
   }
}
