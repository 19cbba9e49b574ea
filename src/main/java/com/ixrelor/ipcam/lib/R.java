package com.ixrelor.ipcam.lib;

public final class R
{
    private R()
    {
    }

    public final static class string
    {
        private string()
        {
        }

        public final static int app_name = 2131624480;
    }

}
