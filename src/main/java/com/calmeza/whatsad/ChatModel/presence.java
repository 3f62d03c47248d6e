/*
 * Plain data holder for one user's presence: user id, messaging token, online status and typing
 * status, each with a getter and setter and no other logic; the booleans default to false until
 * set.
 */
package com.calmeza.whatsad.ChatModel;

public class presence {

String userid;
String firebaseToken;
boolean userStatus;
boolean typingStatus;



    public void setuserid(String userid) {
        this.userid = userid;
    }

    public void setFirebasetoken(String token){
        this.firebaseToken=token;
    }

    public void setuserstatus(boolean status){
        this.userStatus=status;
    }
    public void settypingstatus(boolean status){
        this.typingStatus=status;
    }



    public String getuserid() {
        return userid;
    }

    public String getFirebasetoken(){
        return firebaseToken;
    }

    public boolean getuserstatus(){
        return userStatus;
    }
    public boolean gettypingstatus(){
        return typingStatus;
    }

}
