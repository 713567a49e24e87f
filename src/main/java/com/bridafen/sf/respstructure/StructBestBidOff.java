/*
 * Response structure holding only a StructInt named "Token", defaulting to 0, on top of
 * StructBase.
 */
package com.bridafen.sf.respstructure;

import com.bridafen.sf.req.StructBase;

import structure.StructInt;

/**
 * Best bid/offer of one scrip, cached by MktDataHandler under its token. Nothing in the code
 * receives or parses it yet, so it holds only the token.
 */
public class StructBestBidOff extends StructBase {
    public StructInt token = new StructInt("Token", 0);
}
