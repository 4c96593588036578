/*
 * Groups country plan history entries of type plan into three separate lists by phase: active,
 * ended and upcoming. Each list is stored and returned by reference and stays null until its
 * setter runs.
 */
package com.garvivex.models.PlanHistory;

import java.util.ArrayList;

public class CountryPlanHistoryObject {

   private java.util.ArrayList<plan> active;
   private java.util.ArrayList<plan> ended;
   private java.util.ArrayList<plan> upcoming;

   public void setActive(ArrayList<plan> active) {
      this.active = active;
   }

   public void setEnded(ArrayList<plan> ended) {
      this.ended = ended;
   }

   public void setUpcoming(ArrayList<plan> upcoming) {
      this.upcoming = upcoming;
   }

   public ArrayList<plan> getActive() {
      return active;
   }

   public ArrayList<plan> getEnded() {
      return ended;
   }

   public ArrayList<plan> getUpcoming() {
      return upcoming;
   }

}
