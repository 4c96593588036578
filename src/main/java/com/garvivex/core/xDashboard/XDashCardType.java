package com.garvivex.core.xDashboard;

/**
 * Order matters: XDashCardObject.getId returns the ordinal, so append new types at the end to keep
 * existing ids stable.
 */
public enum XDashCardType{
  DATA_USAGE_CARD, //Current Usage
  X_MANAGER_CARD, //Manage Plan
  GET_DATA_PLAN_CARD, //Buy data
  GET_STARTER_CARD, //Buy starter plan.
  ADD_WALLET_CREDIT, //Add Wallet Credits
  TRACK_ORDER_CARD, //Track Order
  LINK_STARTER_CARD, //Link starter card
  UPGRADE_TRIAL_CARD, //Please upgrade trial account to continue using the service
  GLOBAL_DATA_CARD, //Get Global Data
  LOCAL_DATA_CARD, //Get Local Data Plan
  PROMO_DATA_CARD, //Get Promotional Plan.
  GUIDE_CARD, //How To Use and Connect X1 Device
  VERIFY_EMAIL_CARD, //Please check your email account and make sure to verify it.
  REFERRAL_NORMAL_CARD, //Referral card, with the referral code
  REFERRAL_24_CARD, //Referral card, with a referral code
  FACEBOOK_CARD, //Facebook Card,
  X2_BETA_CARD, // X2 Beta Card
  LINK_WECHAT, // Link WeChat Card
  FEATURED_CARD,
  ENTER_CODE,
  APPBOXO,
  VIEW_MY_PLANS,
  PLAN_RECOMMENDER_CARD
}
