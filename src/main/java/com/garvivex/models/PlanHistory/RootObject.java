/*
 * Top-level plan history holder that combines one CountryPlanHistoryObject, which splits plans
 * into active, ended and upcoming, with a flat list of GlobalPlanHistoryObject entries and a
 * status string.
 */
package com.garvivex.models.PlanHistory;

import java.util.ArrayList;

public class RootObject {

   private CountryPlanHistoryObject country_plans;
   private java.util.ArrayList<GlobalPlanHistoryObject> global_plans;
   private String status;

   public void setCountry_plans(CountryPlanHistoryObject country_plans) {
      this.country_plans = country_plans;
   }

   public void setGlobal_plans(ArrayList<GlobalPlanHistoryObject> global_plans) {
      this.global_plans = global_plans;
   }

   public void setStatus(String status) {
      this.status = status;
   }

   public CountryPlanHistoryObject getCountry_plans() {
      return country_plans;
   }

   /**
    * Returns the stored list itself, so callers share it with this object; it is null if never
    * set.
    */
   public ArrayList<GlobalPlanHistoryObject> getGlobal_plans() {
      return global_plans;
   }

   public String getStatus() {
      return status;
   }

}
