/*
 * Holds one RankingUserDetail kept apart from the rest and a list of RankingUserDetail entries;
 * the list starts empty, and setUsers swaps in the given list reference.
 */
package es.zenravia.ciclogreen.ranking;

import java.util.ArrayList;
import java.util.List;

public class RankingResponse {

    private RankingUserDetail user;
    private List<RankingUserDetail> users = new ArrayList<>();

    public List<RankingUserDetail> getUsers() {
        return users;
    }

    public RankingUserDetail getUser() {
        return user;
    }

    public void setUsers(List<RankingUserDetail> users) {
        this.users = users;
    }

    public void setUser(RankingUserDetail user) {
        this.user = user;
    }
}
