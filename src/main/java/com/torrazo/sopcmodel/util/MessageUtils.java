/*
 * Formats a message and sends it to a logger at a given level. The format is a String or a
 * message constant (such as a QMapMsgs or HDLStrings value) whose toString() is the format string.
 * A null logger drops the message.
 */
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;

/**
 * Helpers that send formatted messages to a logger.
 */
public final class MessageUtils {

   private MessageUtils() {
   }

   /**
    * Send a formatted debug message
    * @param logger the receiving logger, or null to drop the message
    * @param source the object the message is about, or null
    * @param id the kind of work the message relates to
    * @param format a format string, or an object whose toString() is one
    * @param args the format's arguments
    */
   public static void debugF(IMessageLogger logger, Object source, EMessageID id, Object format, Object... args) {
      send(logger, EMessageLevel.Debug, id, format, args);
   }

   /**
    * Send a formatted error message
    * @param logger the receiving logger, or null to drop the message
    * @param source the object the message is about, or null
    * @param id the kind of work the message relates to
    * @param format a format string, or an object whose toString() is one
    * @param args the format's arguments
    */
   public static void errorF(IMessageLogger logger, Object source, EMessageID id, Object format, Object... args) {
      send(logger, EMessageLevel.Error, id, format, args);
   }

   private static void send(IMessageLogger logger, EMessageLevel level, EMessageID id, Object format, Object[] args) {
      if (logger == null) {
         return;
      }
      Message message = Message.create(id);
      message.setLevel(level);
      message.setProblemDescription(String.format(String.valueOf(format), args));
      logger.receiveMessage(message);
   }
}
