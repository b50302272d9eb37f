/*
 * A plain message: the kind of work it relates to, its severity and its text. The analyzers create
 * one per line of tool output and per problem they find.
 */
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;

/**
 * A message with an ID, a severity and a text.
 */
public final class Message implements IMessage {
   private final EMessageID id;
   private EMessageLevel level = EMessageLevel.Info;
   private String problemDescription = "";

   private Message(EMessageID id) {
      this.id = id;
   }

   /**
    * Create an Info message with an empty text
    * @param id the kind of work the message relates to
    * @return the new message
    */
   public static Message create(EMessageID id) {
      return new Message(id);
   }

   /**
    * @return the kind of work the message relates to
    */
   public EMessageID getID() {
      return this.id;
   }

   @Override
   public EMessageLevel getLevel() {
      return this.level;
   }

   /**
    * @param level the message's severity
    */
   public void setLevel(EMessageLevel level) {
      this.level = level;
   }

   @Override
   public String getProblemDescription() {
      return this.problemDescription;
   }

   /**
    * @param problemDescription the message's text
    */
   public void setProblemDescription(String problemDescription) {
      this.problemDescription = problemDescription;
   }

   @Override
   public String toString() {
      return this.level + ": " + this.problemDescription;
   }
}
