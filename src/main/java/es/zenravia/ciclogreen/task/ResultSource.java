package es.zenravia.ciclogreen.task;

import es.zenravia.ciclogreen.model.Result;

/**
 * User specific request to specify the AsyncTask.doInBackGround() method functionality
 */
public interface ResultSource {

	/**
	 * User specific request to make an operation in BackGround.
	 * We must return something
	 * @return request result
	 */
	public Result fetch();
}
