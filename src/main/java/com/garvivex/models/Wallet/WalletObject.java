/*
 * Read-only reply body; status is kept as text apart from the wallet, so check both.
 */
package com.garvivex.models.Wallet;

/**
 * Answer to the wallet call: status and the wallet itself, null when missing.
 */
public class WalletObject {
    private String status;
    private Wallet wallet;

    public String getStatus() {
        return status;
    }

    public Wallet getWallet() {
        return wallet;
    }
}
