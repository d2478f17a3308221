// Stand-in for the speech SDK's SpeechError: a recognition error.
package com.iflytek.speech;

public class SpeechError {
}
