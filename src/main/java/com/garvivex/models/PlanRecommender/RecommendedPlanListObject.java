/*
 * Typed body of the recommendation reply, adding one nested RecommendedPlan to SimpleApiObject's
 * status and message.
 */
package com.garvivex.models.PlanRecommender;

import com.garvivex.models.Products.MicroChipInfo;
import com.garvivex.models.Products.Product;
import com.garvivex.models.SimpleApiObject;

import java.util.ArrayList;

/**
 * Answer to the plan recommendation call: status, message and the recommended plan.
 */
public class RecommendedPlanListObject extends SimpleApiObject {
    private RecommendedPlan data;

    public RecommendedPlan getData() {
        return data;
    }

    /**
     * The recommendation: its title and image, the start date and id it was made for, the
     * products to choose from and the starter pack details.
     */
    public class RecommendedPlan {
        /**
         * Fields of the non-static inner RecommendedPlan; outside JSON reading, creating one needs
         * an enclosing RecommendedPlanListObject.
         */
        private String img;
        /**
         * The held list is returned as is: null when the key is missing, empty when the array is.
         */
        private ArrayList<Product> products;
        /**
         * A primitive int, so an absent id reads as 0.
         */
        private int rec_id;
        /**
         * Stays a string; nothing here parses the date.
         */
        private String start_date;
        private MicroChipInfo starterpack_info;
        private String title;

        public String getImg() {
            return img;
        }

        public ArrayList<Product> getProducts() {
            return products;
        }

        public int getRec_id() {
            return rec_id;
        }

        public String getStart_date() {
            return start_date;
        }

        public MicroChipInfo getStarterpack_info() {
            return starterpack_info;
        }

        public String getTitle() {
            return title;
        }
    }
}
