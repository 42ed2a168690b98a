package unnamed;

import android.content.Intent;

public class CredentialsExpiredException extends AuthException {
   public Intent intent; //intent of UI activity to (re)enter credentials

    public CredentialsExpiredException(AuthRequest authRequest)
    {
        super(authRequest); // parent's constructor must be invoked FIRST
    }

    @Override
    public String getMessage()
    {
        // Without an intent the parent's message is used; with one, this fixed prompt replaces it.
        if (intent != null)
            return "User needs to (re)enter credentials.";
        else
            return super.getMessage();
    }

}
