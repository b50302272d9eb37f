/*
 * The kind of work a message comes from: validating a design, generating output, or anything else.
 */
package com.torrazo.entityinterfaces.message;

/**
 * The kind of work a message relates to.
 */
public enum EMessageID {
   Other,
   ValidationRelated,
   GenerationRelated
}
