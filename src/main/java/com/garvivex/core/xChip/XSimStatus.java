package com.garvivex.core.xChip;

/**
 * Status of the XSIM switch and link flow. The constants keep the spelling ICCCID; renaming one
 * changes its name() and reordering changes ordinals.
 */
public enum XSimStatus{
  SWITCHED_BUT_NOT_LINKED, //Has been Switched, not yet linked to user account
  UNAVAILABLE,
  SWITCHED_WITH_INVALID_ACCOUNT, //Invalid means belongs to another user in the database
  SWITCHED_WITH_XSIM_NOT_DEFAULT_DATA_SIM, //Switched but Android not switched to XSIM slot as default Data sim
  SWITCHED_WITH_ICCCID, //Card has been initialized both in app and database
  SWITCHED_WITH_INVALID_ICCCID, //Card has been initialized but ICCID doesn't exist in db
  SWITCHED_WITHOUT_ICCCID, //Card has been initialized but have not updated ICCID in app
  NOT_SWITCHED, //Has not been switched by user yet
  UNKNOWN, //System should be investigating the true status
  NOT_READY, //Something else is happening, can't tell the status of xsim
}
