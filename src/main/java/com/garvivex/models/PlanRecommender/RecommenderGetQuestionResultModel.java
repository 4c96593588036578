/*
 * Adds the question list to SimpleApiObject's fields; getData returns the held list, null when the
 * reply has none.
 */
package com.garvivex.models.PlanRecommender;

import com.garvivex.models.SimpleApiObject;

import java.util.ArrayList;

/**
 * Answer to the plan recommender questions call: status, message and the questions.
 */
public class RecommenderGetQuestionResultModel extends SimpleApiObject {
    private ArrayList<QuestionItem> data;

    public ArrayList<QuestionItem> getData() {
        return data;
    }
}
