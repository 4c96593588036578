package com.garvivex.core.xDashboard;

import com.garvivex.models.Dashboard.GenericButtonModel;

/**
 * Data for one dashboard card. The icon can come from iconResource or iconUrl; both are stored as
 * given and neither is checked here. Unset ints default to 0.
 */
public class XDashCardObject {
  private String title;
  private String message;
  private XDashCardType cardType;
  private int iconResource;
  private String iconUrl;
  private int colorResource;
  /**
   * Defaults to false, so a card stays hidden until setShouldShow(true) is called.
   */
  private boolean shouldShow;
  private String buttonTitle;
  private XDashCardClickListener cardClickListener;
  private String progressBarIconUrl;
  private String textColor;
  private String backgroundColor;
  private int backgroundColorResource;
  private GenericButtonModel button;

  /**
   * Gets the id of the Card, derived from its type; -1 if no type is set
   */
  public int getId(){
    // The id is the type's ordinal, so reordering XDashCardType changes ids, and two cards of one
    // type share an id.
    int id = -1;
    if (cardType != null){
      id = cardType.ordinal();
    }
    return id;
  }

  /**
   * Gets The Title of the Card
   */
  public String getTitle() {
    return title;
  }

  /**
   * Gets the Message of the Card, below its Title
   */
  public String getMessage() {
    return message;
  }

  /**
   * Get the XDash Card Type of the card
   */
  public XDashCardType getCardType() {
    return cardType;
  }

  /**
   * Gets an Icon already in the resource file
   */
  public int getIconResource() {
    return iconResource;
  }

  /**
   * Gets an Icon Url to display the Icon on the Card
   */
  public String getIconUrl() {
    return iconUrl;
  }

  /**
   * Gets the XDash suggested color resource to be used for the Card
   */
  public int getColorResource() {
    return colorResource;
  }

  /**
   * States if the Card should be shown on the dash or Not
   */
  public boolean isShouldShow() {
    return shouldShow;
  }

  public String getButtonTitle() {
    return buttonTitle;
  }

  public XDashCardClickListener getCardClickListener() {
    return cardClickListener;
  }

  public void setCardClickListener(XDashCardClickListener cardClickListener) {
    this.cardClickListener = cardClickListener;
  }

  public void setButtonTitle(String buttonTitle) {
    this.buttonTitle = buttonTitle;
  }

  /**
   * Sets the Title of the Card
   */
  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * Sets the Message/Details of the Card
   */
  public void setMessage(String message) {
    this.message = message;
  }

  /**
   * Sets the Card Type, with reference to the XDashboard, a list of the cards currently supported and their types are provided
   */
  public void setCardType(XDashCardType cardType) {
    this.cardType = cardType;
  }

  /**
   * If you know the Usual Icon Name for the Card
   */
  public void setIconResource(int iconResource) {
    this.iconResource = iconResource;
  }

  /**
   * If you want to get the Icon From a URL or the File in the Server
   */
  public void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  /**
   * Set a New color for the Icon if you want a different one from the one stated on the configuration
   */
  public void setColorResource(int colorResource) {
    this.colorResource = colorResource;
  }

  /**
   * Set if the Card should be shown on the dash or Not
   */
  public void setShouldShow(boolean shouldShow) {
    this.shouldShow = shouldShow;
  }

  public String getprogressBarIconUrl() {
    return progressBarIconUrl;
  }

  public void setProgressBarIconUrl(String progressBarIconUrl) {
    this.progressBarIconUrl = progressBarIconUrl;
  }

  public String getTextColor() {
    return textColor;
  }

  public void setTextColor(String textColor) {
    this.textColor = textColor;
  }

  public String getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(String backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public int getBackgroundColorResource() {
    return backgroundColorResource;
  }

  public void setBackgroundColorResource(int backgroundColorResource) {
    this.backgroundColorResource = backgroundColorResource;
  }

  public GenericButtonModel getButton() {
    return button;
  }

  public void setButton(GenericButtonModel button) {
    this.button = button;
  }
}
