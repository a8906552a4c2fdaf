/*
 * Plain holder for one vessel schedule rule's vessel, port, direction, increment, description and
 * trade route fields, with no methods.
 */
package com.jalretra.sched;

public class VesselScheduleRule
{
  private int rowID;
  private int vesselID;
  private int previousPortID;
  private int currentPortID;
  private int nextPortID;
  private String primaryDirection;
  private String triDirection1;
  private int triIncrement1;
  private String triDirection2;
  private int triIncrement2;
  private String description;
  private String tradeRouteCode;
}
