package com.dravito.fsrhilmkapp.model;

/**
 * A chat entry as stored in the realtime database under Chats/<dreamId> or Audio/<dreamId>: text
 * in message or a voice note's URL in audio, the other left null. A plain bean so the database can
 * map it both ways.
 */
public class Message {
    private String sender;
    private String receiver;
    private String message;
    private String audio;
    private String date;

    public Message() {
    }

    public Message(String sender, String receiver, String message, String date) {
        this.sender = sender;
        this.receiver = receiver;
        this.message = message;
        this.date = date;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
