package ru.calvalin.model;

import org.json.JSONString;

/**
 * Message holding a last-move id, always written to its JSON, even when zero.
 */
public class GetLastMove extends Message implements JSONString {
    private int lastMoveId;
      public GetLastMove(){
      }
      /**
       * Only this constructor sets the id; no setter exists for decoding.
       */
      public GetLastMove(int lastMoveId){
          this.lastMoveId = lastMoveId;
      }

    @Override
    public String toJSONString() {
        return "{" +
                super.toJSONString() +
                ",lastMoveId='" + lastMoveId + "'}";
    }
}
