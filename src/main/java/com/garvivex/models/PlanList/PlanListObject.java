/*
 * Wraps a plan-list result: a message and status string around a Plans object that holds an active
 * list of ActiveUpcoming entries and an expired list.
 */
package com.garvivex.models.PlanList;

import java.util.ArrayList;

public class PlanListObject {
    private String msg;
    /**
     * Public and also reachable through getPlans and setPlans, so it can be read or replaced
     * directly; Plans is an inner class, so each instance needs an enclosing PlanListObject.
     */
    public Plans plans;
    private String status;

    public String getMsg() {
        return this.msg;
    }

    public Plans getPlans() {
        return this.plans;
    }

    public String getStatus() {
        return this.status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPlans(Plans plans) {
        this.plans = plans;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public class Plans {
        private ArrayList<ActiveUpcoming> active;
        /**
         * History here resolves to a type in this package, not ActiveUpcoming.FlexiShare.History,
         * which is not in scope without an import.
         */
        private ArrayList<History> expired;

        public ArrayList<ActiveUpcoming> getActive() {
            return this.active;
        }

        public ArrayList<History> getExpired() {
            return this.expired;
        }

        public void setActive(ArrayList<ActiveUpcoming> active) {
            this.active = active;
        }

        public void setExpired(ArrayList<History> expired) {
            this.expired = expired;
        }
    }
}
