/*
 * Runtime exception that carries a process exit code. NO_ERROR gives code 0 with an empty message;
 * any other ExitCode gives 200 plus its ordinal (ordinal 3 gives 203), with the code's message
 * formatted from args.
 */
package com.mimerio.script;

/**
 * Exit with code exception
 *
 */
public class ExitCodeException extends RuntimeException
{
    private int exitCode = 0;

    public ExitCodeException(ScriptRunner.ExitCode code, Object ...args)
    {
        super(code == ScriptRunner.ExitCode.NO_ERROR ? "" : String.format(code.getMessage(), args));
        exitCode = code == ScriptRunner.ExitCode.NO_ERROR ? 0 : 200 + code.ordinal();
    }
    public ExitCodeException(String message, int code)
    {
        super(message);
        exitCode = code;
    }
    public ExitCodeException(int code)
    {
        exitCode = code;
    }
    public int getCode()
    {
        return exitCode;
    }
}
