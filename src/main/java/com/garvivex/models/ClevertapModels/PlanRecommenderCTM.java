/*
 * Builds property maps for the plan recommender: the page a user came from, and each answered
 * question with its chosen options. rQuestionAnsweredData turns the options into either a joined
 * answer string or parsed start and end dates, depending on the question type. Dates are parsed
 * with one static yyyy-MM-dd formatter.
 */
package com.garvivex.models.ClevertapModels;

import com.garvivex.models.PlanRecommender.OptionItem;
import com.garvivex.models.PlanRecommender.QuestionItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PlanRecommenderCTM {

    public static final String viewName = "Recommender ";
    public static final String pageViewed = "Page Viewed";
    public static final String comeFromKey = "Come From";
    public static final String fromHomePage = "Home";
    public static final String fromWelcomePage = "Welcome";
    public static final String fromIntroPage = "Intro";
    public static final String fromCoveragePage = "Coverage Partner";
    public static final String questionResponded = "Question Responded";
    private static final String questionTitleKey = "Question Title";
    private static final String answerKey = "Answer";
    private static final String editingKey = "Editing";
    public static final String resultViewName = "Recommender Result ";
    public static final String viewOtherClicked = "View Other Products Clicked";
    private static final String startDateKey = "Start Date";
    private static final String endDateKey = "End Date";
    /**
     * Locale.US keeps the parsing of digits the same whatever the device locale is.
     */
    private static SimpleDateFormat dateFormatterAPI = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public static Map<String, Object> recommenderPageViewedData(String comeFrom){
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(comeFromKey, comeFrom);

        return eventData;
    }

    /**
     * The Question Title entry receives the question's type string. Options are read in list
     * order, and an empty list gives a map holding only that entry and Editing.
     */
    public static Map<String, Object> rQuestionAnsweredData(QuestionItem questionItem, ArrayList<OptionItem> selectedOptions, boolean isEditing){
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(questionTitleKey, questionItem.getType());

        String answerText = "";
        for (OptionItem option:selectedOptions) {
            // Answers to countries questions append each option's short title followed by a space,
            // a comma and a space. For example, options A and B give "A , B , " with a trailing
            // separator.
            if(questionItem.getType().equals("countries")){
                if(!answerText.isEmpty()){
                    answerText += option.getShort_title() + " , ";
                }else {
                    answerText += option.getShort_title() + " , ";
                }
            }else if(questionItem.getType().equals("date")){
                if(option.getType().equals("start_date")){
                    try {
                        Date startDate = dateFormatterAPI.parse(option.getValue());
                        eventData.put(startDateKey, startDate);
                    } catch (ParseException e) {
                        // If parsing fails, the raw value string is stored in place of a Date, so
                        // the entry is still present.
                        eventData.put(startDateKey, option.getValue());
                        e.printStackTrace();
                    }
                }else if(option.getType().equals("end_date")) {
                    try {
                        Date endDate = dateFormatterAPI.parse(option.getValue());
                        eventData.put(endDateKey, endDate);
                    } catch (ParseException e) {
                        eventData.put(endDateKey, option.getValue());
                        e.printStackTrace();
                    }
                }
            } else {
                // Other question types join the option values in the same way, so values 1 and 2
                // give "1 , 2 , ".
                if(!answerText.isEmpty()){
                    answerText = String.format("%s%s , ", answerText, option.getValue());
                }else {
                    answerText += option.getValue() + " , ";
                }
            }
        }
        // Answer is left out of the map when nothing was appended, as for date questions, rather
        // than being added as an empty string.
        if(!answerText.isEmpty()) eventData.put(answerKey, answerText);
        eventData.put(editingKey, isEditing);

        return eventData;
    }
}
