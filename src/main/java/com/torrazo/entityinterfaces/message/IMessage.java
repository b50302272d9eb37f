/*
 * A message as a logger receives it: its severity and its text.
 */
package com.torrazo.entityinterfaces.message;

/**
 * A message with a severity and a text.
 */
public interface IMessage {

   /**
    * @return the message's severity
    */
   EMessageLevel getLevel();

   /**
    * @return the message's text
    */
   String getProblemDescription();
}
