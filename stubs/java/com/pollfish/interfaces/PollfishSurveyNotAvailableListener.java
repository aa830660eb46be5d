/* Stand-in for the Pollfish SDK 5 listener of the same name (see com.pollfish.main.PollFish). */
package com.pollfish.interfaces;

public interface PollfishSurveyNotAvailableListener {
    void onPollfishSurveyNotAvailable();
}
