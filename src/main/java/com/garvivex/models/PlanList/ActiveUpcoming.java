/*
 * Holds one entry of a plan list's active list: plan id, start and end dates and times, timezone,
 * status text and value, display strings, and nested objects for its action buttons, an
 * extend-validity button and a flexi-share record with history. Values enter through the setters,
 * except action_button, allow_to_schedule, extend_validity and max_selection_date, which have no
 * setter and so can be assigned from other classes only through reflection. Getters return the
 * stored references, so callers share the same lists and nested objects rather than copies.
 * ActionButton, FlexiShare and History are inner (non-static) classes, so each instance is tied to
 * an enclosing instance, and serializing one also serializes the object that encloses it.
 */
package com.garvivex.models.PlanList;

import com.garvivex.models.Dashboard.ExtendValidityButton;
import com.garvivex.models.Dashboard.UserPlanButton;

import java.io.Serializable;
import java.util.ArrayList;

public class ActiveUpcoming implements Serializable {
    private ActionButton action_button;

    /**
     * Stored as an int rather than a boolean like allow_to_schedule, so callers compare its value;
     * it is 0 until setAllow_cancel runs.
     */
    private int allow_cancel;

    private boolean allow_to_schedule;

    private String button_redirect_to;

    private String button_title;

    private String cancel_info;

    private String description;

    private String end_date;

    private String end_time;

    private ExtendValidityButton extend_validity;

    private FlexiShare flexi_share;

    private String img;

    private String info;

    /**
     * A long with no setter; it stays 0 unless the field is written by reflection.
     */
    private long max_selection_date;

    private int plan_id;

    private String start_date;

    private String start_time;

    private String status;

    private int status_value;

    private String timezone;

    private String title;

    private String upcoming_str;

    public ActionButton getAction_button() {
        return action_button;
    }

    public int getAllow_cancel() {
        return allow_cancel;
    }

    /**
     * Returns false when the field was never populated, since a boolean field defaults to false.
     */
    public boolean getAllow_to_schedule() {
        return allow_to_schedule;
    }

    public String getButton_redirect_to() {
        return button_redirect_to;
    }

    public String getButton_title() {
        return button_title;
    }

    public String getCancel_info() {
        return cancel_info;
    }

    public String getDescription() {
        return description;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getEnd_time() {
        return end_time;
    }

    /**
     * Returns null unless the field was populated by reflection, because there is no setter for
     * it.
     */
    public ExtendValidityButton getExtend_validity() {
        return extend_validity;
    }

    public FlexiShare getFlexi_share() {
        return flexi_share;
    }

    public String getImg() {
        return img;
    }

    public String getInfo() {
        return info;
    }

    public long getMax_selection_date() {
        return max_selection_date;
    }

    public int getPlan_id() {
        return plan_id;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getStatus() {
        return status;
    }

    public int getStatus_value() {
        return status_value;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getTitle() {
        return title;
    }

    public String getUpcoming_str() {
        return upcoming_str;
    }

    public void setAllow_cancel(int allow_cancel) {
        this.allow_cancel = allow_cancel;
    }

    public void setButton_redirect_to(String button_redirect_to) {
        this.button_redirect_to = button_redirect_to;
    }

    public void setButton_title(String button_title) {
        this.button_title = button_title;
    }

    public void setCancel_info(String cancel_info) {
        this.cancel_info = cancel_info;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setFlexi_share(FlexiShare flexi_share) {
        this.flexi_share = flexi_share;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setPlan_id(int plan_id) {
        this.plan_id = plan_id;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Kept apart from the status string; the two are separate fields, and nothing here keeps them
     * consistent.
     */
    public void setStatus_value(int status_value) {
        this.status_value = status_value;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpcoming_str(String upcoming_str) {
        this.upcoming_str = upcoming_str;
    }

    /**
     * The plan's action buttons, shown while status is true; at most the first two are used.
     */
    public class ActionButton implements Serializable {
        private ArrayList<UserPlanButton> button;
        /**
         * Defaults to false, so a button group that was never populated reads as not shown.
         */
        private boolean status;

        public ArrayList<UserPlanButton> getButton() {
            return this.button;
        }

        public boolean getStatus() {
            return this.status;
        }
    }

    /**
     * Groups a share message, share value and status string with a list of history entries; its
     * own plan_id has no setter, so it stays 0 unless written by reflection, and nothing ties it
     * to the enclosing plan_id.
     */
    public class FlexiShare implements Serializable {
        private ArrayList<History> history;
        private String msg;
        private int plan_id;
        private String share_value;
        private String status;

        /**
         * Returns the stored list itself, so changes a caller makes to it show up in this object.
         */
        public ArrayList<History> getHistory() {
            return this.history;
        }

        public String getMsg() {
            return this.msg;
        }

        public int getPlan_id() {
            return this.plan_id;
        }

        public String getShare_value() {
            return this.share_value;
        }

        public String getStatus() {
            return this.status;
        }

        public void setHistory(ArrayList<History> history) {
            this.history = history;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setShare_value(String share_value) {
            this.share_value = share_value;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Because this is an inner class of FlexiShare, creating one with new needs an existing
         * FlexiShare, as in flexiShare.new History(); its three fields are plain strings with no
         * format check.
         */
        public class History implements Serializable {
            private String data;
            private String date;
            private String to;

            public String getData() {
                return this.data;
            }

            public String getDate() {
                return this.date;
            }

            public String getTo() {
                return this.to;
            }

            public void setData(String data) {
                this.data = data;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public void setTo(String to) {
                this.to = to;
            }
        }
    }
}
