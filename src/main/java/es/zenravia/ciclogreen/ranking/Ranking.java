/*
 * Holds one RankingUser kept apart from the rest and the list of RankingUser entries; the list
 * starts empty, and setUsers swaps in the given list reference.
 */
package es.zenravia.ciclogreen.ranking;

import java.util.ArrayList;
import java.util.List;

public class Ranking {

    private RankingUser user;
    private List<RankingUser> users = new ArrayList<>();

    public RankingUser getUser() {
        return user;
    }

    public List<RankingUser> getUsers() {
        return users;
    }

    public void setUser(RankingUser user) {
        this.user = user;
    }

    public void setUsers(List<RankingUser> users) {
        this.users = users;
    }
}
