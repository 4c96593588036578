/*
 * Model for one page of a setup guide: a title, a page number, a list of Steps, two boolean flags
 * and an untyped tag. Each Steps entry describes one step, with text, image or GIF addresses,
 * layout strings, a hide flag and an optional Action. Steps and Action are static nested classes,
 * so they can be built on their own and attached later through setSteps and setAction. Some of
 * their setters return the object so calls can be chained, while the rest return void.
 */
package com.garvivex.models.SetupGuide;

import java.util.ArrayList;

public class SetupGuidePagerModel {

    /**
     * Declared as Object, so it can hold a value of any type. A caller reading it back must cast
     * to the type it stored.
     */
    private Object tag;
    private String pageTitle;
    private int pageNum;
    private ArrayList<Steps> steps;
    /**
     * Both flags default to false, and nothing in this class changes them except their setters.
     */
    private boolean hasScrolledToBottom;
    private boolean hideFirstTime;

    public Object getTag() {
        return tag;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public int getPageNum() {
        return pageNum;
    }

    public ArrayList<Steps> getSteps() {
        return steps;
    }

    public boolean isHasScrolledToBottom() {
        return hasScrolledToBottom;
    }

    public void setHasScrolledToBottom(boolean hasScrolledToBottom) {
        this.hasScrolledToBottom = hasScrolledToBottom;
    }

    public boolean isHideFirstTime() {
        return hideFirstTime;
    }

    public void setHideFirstTime(boolean hideFirstTime) {
        this.hideFirstTime = hideFirstTime;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setSteps(ArrayList<Steps> steps) {
        this.steps = steps;
    }

    /**
     * Static nested class, so an instance is created with new SetupGuidePagerModel.Steps() without
     * needing a page object.
     */
    public static class Steps {
        /**
         * Kept as a String rather than an int, so any ordering by step number is up to the caller.
         */
        private String stepNum;
        private String text;
        private String gifUrl;
        private String imgUrl, imgSize, align, title;
        /**
         * Defaults to false. It is stored per step, separate from the page-level hideFirstTime
         * flag.
         */
        private boolean hide;

        private Action action;

        public String getStepNum() {
            return stepNum;
        }

        public String getText() {
            return text;
        }

        public String getGifUrl() {
            return gifUrl;
        }

        /**
         * Returns this, so calls can be chained, as in new Steps().setText(t).setImgUrl(u). Only
         * setGifUrl, setImgUrl, setAction and setText return this. setStepNum, setHide,
         * setImgSize, setAlign and setTitle return void, so a chain must end at one of those.
         */
        public Steps setGifUrl(String gifUrl) {
            this.gifUrl = gifUrl;
            return this;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public Steps setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
            return this;
        }

        public Action getAction() {
            return action;
        }

        public Steps setAction(Action action) {
            this.action = action;
            return this;
        }
        public Steps setText(String text) {
            this.text = text;
            return this;
        }

        public void setStepNum(String stepNum) {
            this.stepNum = stepNum;
        }

        public boolean isHide() {
            return hide;
        }

        public void setHide(boolean hide) {
            this.hide = hide;
        }

        public String getImgSize() {
            return imgSize;
        }

        public void setImgSize(String imgSize) {
            this.imgSize = imgSize;
        }

        public String getAlign() {
            return align;
        }

        public void setAlign(String align) {
            this.align = align;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Static nested class holding an optional action for a step: a title, a data string, a
         * redirect target and an int type. Its type defaults to 0 until setType is called.
         */
        public static class Action {

            private String title;
            private String data;
            private String redirect_to;
            private int type;

            public String getTitle() {
                return title;
            }

            /**
             * Like setData and setRedirect_to, this returns this for chaining. setType returns
             * void, so it must be called separately or last in a chain.
             */
            public Action setTitle(String title) {
                this.title = title;
                return this;
            }

            public String getData() {
                return data;
            }

            public Action setData(String data) {
                this.data = data;
                return this;
            }

            public String getRedirect_to() {
                return redirect_to;
            }

            public Action setRedirect_to(String redirect_to) {
                this.redirect_to = redirect_to;
                return this;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
    }
}
