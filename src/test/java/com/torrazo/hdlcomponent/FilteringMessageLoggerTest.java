/*
 * Job 7: FilteringMessageLogger passes messages on and holds back the excluded levels.
 */
package com.torrazo.hdlcomponent;

import static org.junit.Assert.assertEquals;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.sopcmodel.util.MessageLogger;
import com.torrazo.sopcmodel.util.MessageUtils;

import org.junit.Test;

public class FilteringMessageLoggerTest {

   @Test
   public void excludedLevelsAreHeldBack() {
      MessageLogger downstream = MessageLogger.create();
      // Debug is the excluded level, so debug messages are held back inside the filter and never
      // reach downstream.
      FilteringMessageLogger filter = new FilteringMessageLogger(EMessageLevel.Debug, downstream);
      MessageUtils.debugF(filter, null, EMessageID.Other, QMapMsgs.QUARTUS_MAP_CMD, "quartus_map x");
      MessageUtils.errorF(filter, null, EMessageID.Other, HDLStrings.PORT_TYPE_UNKNOWN, "p", "real");

      // Only the error passes through, with its arguments already put into the message template.
      assertEquals(1, downstream.getMessages().size());
      assertEquals("Port p has unknown type real", downstream.getMessages().get(0).getProblemDescription());
      assertEquals(1, filter.getExcludedMessages().size());
      // The held-back debug message is still kept, formatted, and can be read from
      // getExcludedMessages.
      assertEquals("quartus_map command: quartus_map x", filter.getExcludedMessages().get(0).getProblemDescription());
   }
}
