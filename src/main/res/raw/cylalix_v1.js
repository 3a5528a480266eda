// Stand-in for the Open Measurement service script, which comes with the OM SDK (not served here).
