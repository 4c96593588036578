/*
 * Holds a list of Partner entries, a list of provider strings, a status string and a TripAdvisor
 * id, each stored and returned exactly as given.
 */
package com.garvivex.models.Partners;

import java.util.ArrayList;

public class PartnerListObject {

   private java.util.ArrayList<Partner> partners;
   private java.util.ArrayList<String> providers;
   private String status;
   private String tripadvisor_id;

   public void setPartners(ArrayList<Partner> partners) {
      this.partners = partners;
   }

   public void setProviders(ArrayList<String> providers) {
      this.providers = providers;
   }

   public void setStatus(String status) {
      this.status = status;
   }

   /**
    * Returns the stored list itself rather than a copy, so adding to or removing from it changes
    * this object; it stays null until setPartners is called.
    */
   public ArrayList<Partner> getPartners() {
      return partners;
   }

   public ArrayList<String> getProviders() {
      return providers;
   }

   public String getStatus() {
      return status;
   }

   public String getTripadvisorId() {
      return tripadvisor_id;
   }

   public void setTripadvisorId(String tripadvisor_id) {
      this.tripadvisor_id = tripadvisor_id;
   }
}
