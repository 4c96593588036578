package com.garvivex.models;

/**
 * Answer to a shipment tracking lookup: status and the tracking message.
 */
public class TrackingAramexObject extends SimpleApiObject {
}
