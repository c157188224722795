// Stand-in for the Nefta SDK's error (see NAd).
package com.nefta.sdk;

public class NError {

    public enum Code {
        Unknown,
        Request,
        Network,
        Timeout,
        Response,
        NoFill,
        InvalidState
    }

    public final Code _code;
    public final String _message;

    public NError(Code code, String message) {
        _code = code;
        _message = message;
    }
}
