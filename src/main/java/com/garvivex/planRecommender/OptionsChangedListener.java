/*
 * Single-method callback that hands an implementer one QuestionItem whenever it is invoked.
 */
package com.garvivex.planRecommender;

import com.garvivex.models.PlanRecommender.QuestionItem;

public interface OptionsChangedListener
{
     void changed(QuestionItem questionModel);
}
