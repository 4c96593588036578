package com.garvivex.models.ConnectionStatus;

/**
 * Starter pack part of the connection status. Nothing reads it.
 */
public class Starterpack {
}
