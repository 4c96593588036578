// Stand-in for the Twilio Voice Android SDK (calls): an incoming call invite, passed to
// TwilioCallActivity as a Parcelable intent extra. Accepting it gives a call held in memory.
package com.twilio.voice;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class CallInvite implements Parcelable {
    public enum State {
        PENDING,
        ACCEPTED,
        REJECTED
    }

    private final String from;
    private State state;

    CallInvite(String from, State state) {
        this.from = from;
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public String getFrom() {
        return from;
    }

    public Call accept(Context context, Call.Listener listener) {
        state = State.ACCEPTED;
        return new Call(listener);
    }

    /**
     * Only the local state changes here; the SDK sends the rejection to Twilio.
     */
    public void reject(Context context) {
        state = State.REJECTED;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(from);
        dest.writeString(state.name());
    }

    public static final Creator<CallInvite> CREATOR = new Creator<CallInvite>() {
        @Override
        public CallInvite createFromParcel(Parcel source) {
            return new CallInvite(source.readString(), State.valueOf(source.readString()));
        }

        @Override
        public CallInvite[] newArray(int size) {
            return new CallInvite[size];
        }
    };
}
